#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path: this unpacks the AARs that
# it copied to target/aars, puts their classes into target/classes, and packages their resources
# with the app's through Debian's aapt into target/app.ap_, which Robolectric reads. The
# checked-in R.java stays the app's R; the libraries' R classes go to target/generated-sources/r.
set -eu
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    # What aapt v1 rejects: res folders of API 31 and up, <id> tags, format on android: attrs.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/app.ap_"
rm -f "$t/generated-sources/r/com/nortadex/ranguniaonline/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.nortadex.ranguniaonline
CONF
