#!/usr/bin/env bash
# Build step run by Maven (initialize): unpacks the AARs (their classes into the class output,
# their res/ and assets into aapt), makes R and the resources apk with Debian's aapt, writes
# Robolectric's test_config.properties, and the hosts file and TLS keys that point the app's
# https/http names at the backend stand-in (stubs/backend) on this machine.
set -euo pipefail
gen=$1 classes=$2
top=$(pwd)
mkdir -p "$gen/r" "$gen/assets" "$gen/config/com/android/tools" "$classes"
res=() pkgs=()
for aar in "$gen"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$gen/assets/"
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$gen/assets" \
  --extra-packages "$extra" -J "$gen/r" -F "$gen/resources.ap_"
cat > "$gen/config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$gen/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.raltelor.welot
PROPS
echo "127.0.0.1 server.example api.example fleetservice.example" > "$gen/hosts"
if [ ! -f "$gen/truststore.p12" ]; then
  rm -f "$gen/backend.p12"
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext SAN=dns:server.example,dns:api.example,dns:fleetservice.example \
    -keystore "$gen/backend.p12" -storetype PKCS12 -storepass welotpass -keypass welotpass
  keytool -exportcert -alias backend -keystore "$gen/backend.p12" -storepass welotpass -file "$gen/backend.crt"
  keytool -importcert -noprompt -alias backend -file "$gen/backend.crt" \
    -keystore "$gen/truststore.p12" -storetype PKCS12 -storepass welotpass
fi
