#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR dependencies that Maven copied into
# target/aar-files, puts their classes into target/classes, compiles the app's and the libraries'
# resources with Debian's aapt into target/resources.ap_ and R sources, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
        apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
    else
        echo "Needs Debian's aapt, android-framework-res and unzip: apt-get install aapt android-framework-res unzip" >&2
        exit 1
    fi
fi

T=target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' >/dev/null
    done
    # The support libraries are there for Glide 3's classes only; their attrs clash with androidx's.
    case "$name" in support-*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview.R is compiled from src/main/java with ids pinned in public.xml.
        [ "$package" != androidx.cardview ] && packages+=("$package")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res[@]}" -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --custom-package com.valbefen --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.valbefen
EOF
