#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars, puts their classes in $1/classes, and links the
# app's resources with theirs through Debian's aapt: R classes to $1/generated-sources/r and the
# resource APK that Robolectric reads, named in the test class path's test_config.properties.
set -eu
out=$1; main=$(pwd)/src/main
rm -rf "$out/aar" && mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$main/res"); pkgs=()
for aar in "$out"/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res[@]}" -A "$main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=fof.dnbcj.doiurf
PROPS
