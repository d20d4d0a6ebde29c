#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml): copies the sources that are in the build
# to target/src, puts the AARs' classes on the class path, and has aapt make the R classes
# and the resource apk that Robolectric loads.
# $1: the packages that read an R of their own; $2: the sources left out of the build.
set -e
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/src
mkdir -p $t/src $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools

printf '%s\n' $2 > $t/left-out.txt
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxFf ../../../$t/left-out.txt | xargs cp -l --parents -t ../../../$t/src)

S=""; P=""
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); d=$t/aar/$n
  if [ ! -d $d ] || [ $a -nt $d ]; then
    rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' 2>&1 | grep -v caution || true
    for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes -x 'META-INF/*' 2>&1 | grep -v caution || true; done
    if [ -d $d/res ]; then
      # This aapt is older than the libraries: no <id name=.../> and no attributes newer than Android 10.
      grep -rl "<id name=" $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'
      grep -rl '<attr format="[^"]*" name="android:' $d/res | xargs -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
      [ -d $d/res/layout ] && grep -rl '"@id/' $d/res/layout* | xargs -r sed -i 's#"@id/#"@+id/#g'
      grep -rlE 'android:(lStar|fontVariationSettings|ttcIndex)' $d/res | xargs -r sed -i -E 's/ ?android:(lStar|fontVariationSettings|ttcIndex)="[^"]*"//; /<item name="android:(lStar|fontVariationSettings|ttcIndex)"/d; /<attr name="android:(lStar|fontVariationSettings|ttcIndex)"/d'
    fi
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
for p in $1; do P="$P:$p"; done

aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets --auto-add-overlay --extra-packages ${P#:} -I $fw -F $t/resources.ap_ > $t/aapt.log 2>&1 || { cat $t/aapt.log; exit 1; }

cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
P
