#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml). Unpacks the AARs that Maven copied into target/aars (their
# classes into target/classes, the androidx.test ones into target/test-classes), then runs Debian's aapt over
# the app's resources and the libraries' resources: R for the app, and for each library package an R whose
# inner classes extend the app's, so the libraries' reads of their own R resolve to the app's ids.
# GEN and APK may name other outputs (a check outside Maven).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=${GEN:-$T/generated-sources/aapt}
APK=${APK:-$T/resources.ap_}
APP=com.quaroto.media

unpack() { # aar folder, classes folder
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" "$2"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
            done
        fi
    done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

res=()
pkgs=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$GEN"
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -J "$GEN" -F "$APK"

appR=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$appR"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$appR")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$pkg" = "$APP" ] && continue
    dir=$GEN/${pkg//.//}
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for t in $types; do
            echo "    public static final class $t extends $APP.R.$t {}"
        done
        echo "}"
    } > "$dir/R.java"
done
