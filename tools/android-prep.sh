#!/usr/bin/env bash
# Runs from Maven (generate-sources). $1 = project basedir, $2 = build dir, $3 = app package.
# 1) puts every unpacked AAR's classes.jar (+ libs/*.jar) into target/classes (on compile+test class path)
# 2) links app res + all AAR res with Debian aapt into target/android/resources.ap_, writes R.java for the app
#    and every library package, and 3) writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1; BUILD=$2; PKG=$3
AARS=$BUILD/aars; OUT=$BUILD/android; GEN=$BUILD/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
# kapt regenerates everything each build: Dagger skips an @Inject factory that it finds already
# compiled on its class path (target/classes), and the compiler plugin then drops that stale class
rm -rf $BUILD/generated-sources/kapt $BUILD/kapt-classes $BUILD/classes/${PKG//.//}
mkdir -p $BUILD/classes $OUT $GEN $BUILD/test-classes/com/android/tools $AARS
for f in $BUILD/aar-files/all/*.aar; do
  d=$AARS/$(basename $f .aar); [ -d $d ] || unzip -qo $f 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d $d 2>/dev/null || [ -d $d ]
done
stamp=$OUT/.classes-done
if [ ! -f $stamp ]; then
  for j in $AARS/*/classes.jar $AARS/*/libs/*.jar; do
    [ -f "$j" ] || continue
    case $j in */libs/*) n=$(basename ${j%/libs/*});; *) n=$(basename $(dirname $j));; esac   # <artifact>-<version>
    dest=$BUILD/classes; [ -f $BUILD/aar-files/main/$n.aar ] || dest=$BUILD/test-classes   # test-only AAR
    unzip -qo "$j" -d $dest -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true; done
  touch $stamp
fi
# resources: copy library res so that attrs unknown to the API-29 framework-res.apk can be stripped
RES=$OUT/libres; rm -rf $RES; mkdir -p $RES
S_ARGS=(); PKGS=()
for d in $AARS/*/; do
  n=$(basename $d)
  if [ -f $d/AndroidManifest.xml ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    [ -n "$p" ] && [ -f $d/R.txt ] && [ -s $d/R.txt ] && PKGS+=("$p")
  fi
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then cp -r $d/res $RES/$n; S_ARGS+=(-S $RES/$n); fi
done
# aapt (v1) does not know the AAPT2 short form <id name=".."/>
grep -rl '<id name=' $RES | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g'
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
APP_RES=(); [ -d $BASE/src/main/res ] && APP_RES=(-S $BASE/src/main/res)
echo "aapt: extra packages: $EXTRA" >&2
ASSETS=$BASE/src/main/assets; mkdir -p $ASSETS
for try in 1 2 3 4 5 6; do
  if aapt package -f -m --auto-add-overlay --no-version-vectors -M $BASE/src/main/AndroidManifest.xml "${APP_RES[@]}" "${S_ARGS[@]}" \
       -A $ASSETS -I $FW -F $OUT/resources.ap_ -J $GEN --extra-packages "$EXTRA" > $OUT/aapt.log 2>&1; then ok=1; break; fi
  ok=0
  # strip references to framework attrs that API 29 framework-res lacks (android:lStar etc.)
  bad=$(grep -oE "(attr '|attribute )android:[A-Za-z]+" $OUT/aapt.log | sed -E "s/.*android://" | sort -u)
  [ -z "$bad" ] && break
  for a in $bad; do echo "aapt: stripping android:$a from library res" >&2
    grep -rl "android:$a" $RES | xargs -r sed -i "/<attr name=\"android:$a\"\/>/d; /<item name=\"android:$a\">/d; s/ android:$a=\"[^\"]*\"//g"; done
done
[ "$ok" = 1 ] || { cat $OUT/aapt.log >&2; exit 1; }
# the app keeps its checked-in R.java (fixed ids, pinned by res/values/public.xml)
rm -f $GEN/${PKG//.//}/R.java
cat > $BUILD/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$OUT/libres
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
P
