#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class paths, and runs Debian's aapt to make R and the resource
# apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for f in $t/aars/*.aar; do
  n=$(basename "$f" .aar)
  [ -d $t/aar/$n ] || unzip -q -o "$f" -d $t/aar/$n
done
# androidx and support-compat share class names: androidx first, and never overwrite.
for d in $(ls -d $t/aar/androidx.*) $(ls -d $t/aar/* | grep -v '/androidx\.'); do
  [ -f "$d/classes.jar" ] || continue
  case "$(basename "$d")" in
    androidx.test.*) unzip -q -n "$d/classes.jar" -d $t/test-classes ;;
    *) unzip -q -n "$d/classes.jar" -d $t/classes ;;
  esac
done
res=()
for d in $t/aar/*; do
  case "$(basename "$d")" in androidx.*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.mediacompat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:pub.devrel.easypermissions \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valmera.krember_optom
CFG
# The app as the server hands it out for an update: the resource apk, signed with the build's key.
[ -f $t/debug.keystore ] || keytool -genkeypair -keystore $t/debug.keystore -storetype PKCS12 -storepass android \
  -keypass android -alias app -dname "CN=krember_optom" -keyalg RSA -keysize 2048 -validity 10000 >/dev/null 2>&1
cp $t/resources.ap_ $t/app.apk
jarsigner -keystore $t/debug.keystore -storepass android $t/app.apk app >/dev/null
