#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the classes of each AAR in $1 into $3,
# and has Debian's aapt make R.java (into $2) and the resource package $4 from src/main/res and
# the AARs' res folders.
set -euo pipefail
aars=$1 gen=$2 classes=$3 apk=$4
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$gen" "$classes"
res=() extra=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -f "$dir/R.txt" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
args=(package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml"
      -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$apk")
if [ ${#extra[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi
aapt "${args[@]}"
