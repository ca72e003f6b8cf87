#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar into what Maven can use:
# the classes of the main AARs into target/classes (this module's jar), those of the test-only AARs
# into target/test-classes (its test-jar); aapt compiles the app's resources together with the
# AARs' into target/resources.ap_ and makes the libraries' R classes; and Robolectric is pointed at
# the manifest and that file through com/android/tools/test_config.properties.
# Usage: build-android-libs.sh TARGET_DIR APP_SRC_MAIN
set -euo pipefail
target=$1
app=$(cd "$2" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
rm -rf "$work" "$target/r-gen"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/r-gen"

unpack_classes() { # AAR, destination of its classes
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res_dirs=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack_classes "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    [ -s "$dir/R.txt" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither aapt2's <id name="x"/> nor the API 31 attribute android:lStar.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>##g' -e '/android:lStar/d' {} +
        res_dirs+=(-S "$dir/res")
    fi
done
for aar in "$target"/aar/all/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -I "$framework" \
    -S "$app/res" "${res_dirs[@]}" -J "$target/r-gen" \
    --custom-package "${packages[0]}" --extra-packages "$extra" -F "$target/resources.ap_"
javac -nowarn -d "$target/classes" $(find "$target/r-gen" -name R.java)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$app/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cyvolia.bubbles
PROPS
