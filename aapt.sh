#!/usr/bin/env bash
# Builds the resources with Debian's aapt: R classes for the app, com.yk2020.common and each support library,
# the resource package Robolectric loads, and puts each unpacked AAR's classes.jar into the class output.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")"
target=$1 framework=$2
res=(-S src/main/res) packages=com.yk2020.common
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || { mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qqo "$aar/classes.jar" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ])
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  fi
done
# test-scope AARs (Robolectric's androidx.test): only their classes, for the tests
mkdir -p "$target/aar-test-classes"
for file in "$target"/aar-test/*.aar; do
  [ -e "$file" ] || continue
  unzip -p "$file" classes.jar > "$target/aar-test/classes.tmp" && (cd "$target/aar-test-classes" && unzip -qqo ../aar-test/classes.tmp -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ])
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/rbtuser.ap_" --extra-packages "$packages"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$target/rbtuser.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.yk2020.rbtuser
EOF
