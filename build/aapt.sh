#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs, puts their classes on the class paths, links the app's and the
# libraries' resources with aapt, generates the libraries' R classes, checks the committed R.java against the ids aapt
# gave, writes Robolectric's test_config.properties and makes the stand-in server's TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=com.syrirex.ramaindonesiashinta
# Debian's framework-res.apk (API 29) lacks android:lStar, which core 1.9.0 declares: link against the framework
# resources inside android-all 14 (Maven copies it to target/framework).
FRAMEWORK=$(ls $T/framework/android-all-*.jar)
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/aapt-r

unpack() { # aar, folder that gets its classes
    local dir=$T/aar/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
        if [ -d "$dir/res" ]; then
            grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi; done
    fi
    echo "$dir"
}

RES=(-S src/main/res) EXTRA=()
for aar in $T/aars/main/*.aar; do
    dir=$(unpack "$aar" $T/classes)
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then EXTRA+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"); fi
done
for aar in $T/aars/all/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes > /dev/null
done

rm -rf $T/generated-sources/aapt/*
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FRAMEWORK" \
    --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" -J $T/generated-sources/aapt -F $T/resources.ap_
mv $T/generated-sources/aapt/${PKG//.//}/R.java $T/aapt-r/R.java

# The committed R.java is the app's only R: every name aapt knows must keep the committed value.
extract() { awk '/class [a-z_]+ \{/ {t=$5} /int [A-Za-z0-9_]+=0x/ {sub(/.*int /,""); sub(/;.*/,""); print t "/" $0}' "$1" | LC_ALL=C sort -t= -k1,1; }
bad=$(LC_ALL=C join -t= <(extract src/main/java/${PKG//.//}/R.java) <(extract $T/aapt-r/R.java) | awk -F= '$2 != $3')
if [ -n "$bad" ]; then echo "Resource ids differ from the committed R.java (name=committed=aapt):"; echo "$bad"; exit 1; fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF

# The stand-in server's key and certificate for 127.0.0.1; the test JVM trusts it (surefire's argLine in pom.xml).
[ -f $T/stub-server.p12 ] || keytool -genkeypair -keystore $T/stub-server.p12 -storetype PKCS12 -storepass stubserver \
    -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1,dns:localhost
