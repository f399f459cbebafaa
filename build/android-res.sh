#!/usr/bin/env bash
# Run by Maven in target/ (generate-sources): puts the AARs' classes on the class path, has aapt
# write R for the app and each library package plus the resources file Robolectric reads, and writes
# BuildConfig. Arguments: the project folder, the build type.
set -euo pipefail
base=$1
res=() pkgs=()
rm -rf aar-x && mkdir -p aar-x classes test-classes generated-sources/r/cloud/fenvatia/dashboard
for aar in aar-all/*/*.aar; do
  name=$(basename "$(dirname "$aar")") x=aar-x/$name
  unzip -qo "$aar" -d "$x"
  out=test-classes
  if [ -d "aar-main/$name" ]; then
    out=classes
    if [ -d "$x/res" ]; then res+=(-S "$x/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
  fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F dashboard.ap_
cat > generated-sources/r/cloud/fenvatia/dashboard/BuildConfig.java <<JAVA
package cloud.fenvatia.dashboard;

public final class BuildConfig {
    public static final String BUILD_TYPE = "$2";
}
JAVA
