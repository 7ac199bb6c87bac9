#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) from the project folder, after
# maven-dependency-plugin wrote the resolved AAR files, ':'-separated, to target/aars.txt.
# 1. unzips each AAR to target/aars/<name>/ and its classes.jar (+ libs/*.jar) into target/classes,
#    where javac and surefire see them;
# 2. aapt compiles app + AAR resources into target/resources.ap_ and writes R.java for the app
#    and for every AAR package into target/generated-sources/r;
# 3. writes com/android/tools/test_config.properties so Robolectric loads that binary resource APK.
set -eu
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
rm -rf $T/aars
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res="" pkgs=""
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -q "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know the <id name=".."/> shorthand that newer AARs use
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id /<item type="id" /g' -e 's#</id>#</item>#g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs${pkgs:+:}$(pkg_of "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res $res --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg_of src/main/AndroidManifest.xml)
PROPS
