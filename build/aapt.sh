#!/usr/bin/env bash
# Unpacks each AAR of target/aar-files into target/aars, with its classes in target/classes (the tests'
# AARs, in target/aar-files/test, into target/test-classes). Then makes the R classes of the app and of
# each unpacked AAR, and target/resources.ap_, the resource apk that Robolectric reads
# (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
unpack() { # unpack AAR-FILE CLASSES-FOLDER
    local aar=target/aars/$(basename "$1" .aar)
    mkdir -p "$aar" "$2"
    unzip -qo "$1" -d "$aar"
    [ ! -f "$aar/classes.jar" ] || unzip -qo "$aar/classes.jar" -d "$2"
}
for file in target/aar-files/*.aar; do unpack "$file" target/classes; done
for file in target/aar-files/test/*.aar; do unpack "$file" target/test-classes; rm -rf "target/aars/$(basename "$file" .aar)"; done
res=()
packages=
for aar in target/aars/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "${packages#:}"
