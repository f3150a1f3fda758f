#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, androidx.test
# into target/test-classes), makes R and the resource package with Debian's aapt, and writes the
# file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/aapt"
for aar in $(find "$T/aars" -name '*.aar'); do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    dest=$T/classes
    case "$aar" in */androidx/test/*) dest=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
done
res=()
for lib in design appcompat-v7 recyclerview-v7 cardview-v7 coordinatorlayout transition support-compat; do
    res+=(-S "$(ls -d "$T"/aar/"$lib"-[0-9]*/res)")
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout:android.support.transition \
    -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_" 2>&1
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=com.tellefen.airepairmanage
PROPS
