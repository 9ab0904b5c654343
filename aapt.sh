#!/bin/sh
# Builds R.java and the resource package from src/main/res and the unpacked libraries' res folders.
set -e
aars=target/aars
libs= pkgs=
for d in "$aars"/*/; do
  [ -d "$d/res" ] && libs="$libs -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && pkgs="$pkgs${pkgs:+:}$p"
done
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $libs \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r $assets \
  --extra-packages "$pkgs" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.talbeno.pocketpill
P
