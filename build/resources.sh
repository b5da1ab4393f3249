#!/bin/bash
# Unpacks each AAR that Maven copied to target/aars, puts its classes onto the class path and links
# all resources with Debian's aapt into one table, making R for the app, its other R packages and
# every library.
set -eu
t=target; mkdir -p $t/classes $t/generated-sources/r $t/aar
res=() assets=() pkgs=(com.belrazo.mepsdk com.belrazo.common.framework)
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../../$a")
    [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../../$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "../../$j"); done
    touch "$d/.unpacked"
  fi
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && assets+=(-A "$d/assets")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $t/classes/META-INF
[ -d src/main/assets ] && assets+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
