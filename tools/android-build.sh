#!/usr/bin/env bash
# Android build step run by Maven (generate-sources):
#  - puts the classes of the AAR dependencies (copied to <dir>/aars) on the class path,
#  - merges the app's and the AARs' resources with Debian's aapt and generates R
#    for com.ixrera.blades, the R packages the code imports and every AAR package,
#  - packages the resources for Robolectric (read through com/android/tools/test_config.properties).
set -euo pipefail
dir=$1 classes=$2 testclasses=$3
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$dir/r" "$classes" "$testclasses/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=com.galmera.googlesdk:com.facebook
for aar in "$dir"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$dir/aar/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
  fi
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages="$packages:$pkg"
  fi
done
rm -rf "$dir/r" && mkdir -p "$dir/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  --extra-packages "$packages" -J "$dir/r" -F "$dir/resources.ap_"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$dir/resources.ap_
android_custom_package=com.ixrera.blades
PROPS
