#!/usr/bin/env bash
# Resources with Debian's aapt (there is no Android SDK here). Unpacks each AAR once: its classes onto the
# class path (target/classes), its res/, R.txt and manifest into target/aars/<name>. Links src/main/res with
# the AARs' resources into target/resources.ap_ and writes the library R classes; the app's own R.java is
# committed, so the generated one is only compared with it (a written resource must keep its committed id).
# aapt v1 needs type 0x01 to be attr, so anim is built at a free type id and swapped into 0x01 afterwards.
# Usage: build/resources.sh target/aars.txt framework-res.apk
set -euo pipefail
list=$1 framework=$2
T=target A=target/aars GEN=target/generated-sources/aapt ANIM=0x14
mkdir -p "$A" "$T/classes"
extra=() sources=()
for aar in $(tr ':' ' ' < "$list"); do
  d=$A/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml -d "$d" || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x META-INF/MANIFEST.MF -d "$T/classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9] "$d"/res/*-v3[0-9]-*
    # Forms that aapt v1 can't read, written as it reads them.
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
      s{<attr name="(android:[^"]+)" format="[^"]*"\s*/>}{<attr name="$1"/>}g;
      s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;'
    find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && sources+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done

# The app's resources, with anim pinned at the free type id for now.
rm -rf "$T/app-res" "$GEN" && mkdir -p "$GEN" && cp -r src/main/res "$T/app-res"
[ -f "$T/app-res/values/public.xml" ] && perl -pi -e "s/0x7f01([0-9a-f]{4})/0x7f${ANIM#0x}\$1/g if /type=\"anim\"/" "$T/app-res/values/public.xml"
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  -A src/main/assets -S "$T/app-res" "${sources[@]}" --extra-packages "$(IFS=:; echo "${extra[*]}")" -m -J "$GEN" -F "$T/resources.ap_"
java build/AnimSwap.java "$T/resources.ap_" "$T/resources.ap_" 0x01 $ANIM
find "$GEN" -name R.java -print0 | xargs -0 perl -pi -e "s/0x7f(01|${ANIM#0x})([0-9a-f]{4})/'0x7f'.(\$1 eq '01' ? '${ANIM#0x}' : '01').\$2/ge"
mv "$GEN/com/raltetia/sectormentor/R.java" "$T/R-generated.java"
python3 build/check_r.py src/main/java/com/raltetia/sectormentor/R.java "$T/R-generated.java"
