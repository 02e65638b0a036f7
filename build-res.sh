#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars: unpacks their classes
# into target/classes, links their resources and the app's with aapt2 into target/pioneer.ap_,
# compiles the libraries' R classes (the app's R stays the committed R.java), and points
# Robolectric at the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/res $T/gen $T/lstar && mkdir -p $T/aar $T/res $T/gen $T/lstar/res/values $T/classes
pkgs=() libs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar) && d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then aapt2 compile --dir "$d/res" -o $T/res/$n.zip && libs+=(-R $T/res/$n.zip); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# framework-res.apk (API 29) lacks android:lStar (androidx.core uses it) and
# android:dataExtractionRules (the manifest): a second framework package declares them under their real ids.
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
  <attr name="dataExtractionRules" format="reference"/><public type="attr" name="dataExtractionRules" id="0x0101063e"/></resources>' > $T/lstar/res/values/attrs.xml
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
aapt2 compile --dir $T/lstar/res -o $T/lstar/res.zip
aapt2 link -x -o $T/lstar/lstar.apk --manifest $T/lstar/AndroidManifest.xml $T/lstar/res.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/pioneer.ap_ --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -I $T/lstar/lstar.apk --auto-add-overlay --non-final-ids --warn-manifest-validation --java $T/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${libs[@]}" -R $T/res/app.zip
rm $T/gen/com/telrito/pioneer/R.java
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.telrito.pioneer\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/pioneer.ap_" > $T/test-classes/com/android/tools/test_config.properties
