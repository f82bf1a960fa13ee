#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes or target/test-classes, res for aapt)
# and runs Debian's aapt v1: R.java into target/generated-sources/aapt, the resource apk for Robolectric.
# Usage: aapt.sh <basedir> <build dir> <resource apk>
set -euo pipefail
base="$1"; target="$2"; apk="$3"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    echo "ERROR: aapt not found on PATH. Install it: apt-get update && apt-get install -y aapt android-framework-res" >&2
    exit 1
fi

res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
    out="$target/aar/$scope"
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    rm -rf "$out"; mkdir -p "$out" "$classes"
    list="$target/aar/$scope.list"
    [ -s "$list" ] || continue
    IFS=: read -r -a aars < "$list" || true
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$out/$name"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt v1 cannot read these two aapt2 forms
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

gen="$target/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$gen" \
    --extra-packages "$extra" \
    -F "$apk"
