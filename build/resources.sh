#!/bin/bash
# Unpacks the AARs Maven resolved (their classes onto the class paths) and runs Debian's aapt over
# the app's resources and the libraries' own: target/resources.ap_ for Robolectric, R.java for the
# app and for each library package that reads its R. Called by exec-maven-plugin; $1 = framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
REPO="$HOME/.m2/repository/"
GEN=$T/generated-sources/r
rm -rf $GEN && mkdir -p $GEN $T/classes $T/test-classes $T/aar
RES=() PKGS=()
unpack() { # $1 = list file, $2 = class folder; the test list also holds the main AARs: skipped
    tr ':' '\n' < "$1" | grep -vxFf <(tr ':' '\n' < "$3") | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$T/aar/${aar#"$REPO"}; dir=${dir%/*}
        if [ ! -f "$dir/AndroidManifest.xml" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        echo "$dir"
    done
}
for dir in $(unpack $T/aars-main.txt $T/classes /dev/null) $(unpack $T/aars-test.txt $T/test-classes $T/aars-main.txt); do
    # androidx resources clash with the support library's; the app uses the support set.
    case "$dir" in */androidx/*) continue;; esac
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${RES[@]}" "${ASSETS[@]}" -J $GEN -F $T/resources.ap_ --extra-packages "$EXTRA"
