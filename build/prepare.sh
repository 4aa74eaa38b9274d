#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the libraries' AAR classes on the class path, links the resources
# with Debian's aapt into R classes and a resource apk for Robolectric, and links the sources that the build
# compiles (src/main/java less build/excluded.txt) into target/sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/lib-classes $T/stamps

# 1. AAR classes: Maven does not put an AAR's classes.jar on the class path, so they go into target/classes
#    (through target/lib-classes, see below).
for file in $T/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  stamp=$T/stamps/classes-$name
  [ -e "$stamp" ] && continue
  aar=$T/aar/$name/
  rm -rf "$aar" && mkdir -p "$aar"
  unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/lib-classes
  done
  touch "$stamp"
done

# 2. Resources: the libraries' res/, with three rewrites of forms that aapt 1 can't read.
if [ ! -e $T/stamps/aar-res ]; then
  rm -rf $T/aar-res && mkdir -p $T/aar-res
  for aar in $T/aar/*/; do
    [ -d "$aar/res" ] || continue
    name=$(basename "$aar")
    cp -r "$aar/res" $T/aar-res/$name
    find $T/aar-res/$name -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find $T/aar-res/$name -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2 > $T/aar-res/$name.package
  done
  touch $T/stamps/aar-res
fi
# android-all 15's resources.arsc is too new for aapt 1 and Debian's framework-res.apk too old: link against 14's.
if [ ! -e $T/tools/framework.zip ]; then
  rm -rf $T/tools/fw && mkdir -p $T/tools/fw
  unzip -qo $T/tools/android-all.jar AndroidManifest.xml resources.arsc -d $T/tools/fw
  (cd $T/tools/fw && zip -q ../framework.zip AndroidManifest.xml resources.arsc)
fi
if [ -z "$(find src/main/res src/main/assets src/main/tz src/main/AndroidManifest.xml build/prepare.sh -newer $T/stamps/res 2>/dev/null | head -1)" ] \
   && [ -e $T/stamps/res ] && [ -e $T/resources.ap_ ]; then
  :
else
  args=() pkgs=()
  for d in $T/aar-res/*/; do
    n=$(basename "$d"); args+=(-S "$d"); p=$(cat $T/aar-res/$n.package)
    [ -n "$p" ] && [ "$p" != cn.obsavan.mbrowser ] && pkgs+=("$p")
  done
  # org.litepal: the code reads the app name through LitePal's R (stubs/org/litepal replaces the library)
  extra=$(printf '%s\n' "${pkgs[@]}" org.litepal | sort -u | paste -sd:)
  rm -rf $T/r && mkdir -p $T/r
  # aapt 1 refuses class names outside ASCII (the Chinese service names): it links a copy without them;
  # Robolectric reads the manifest itself.
  mkdir -p $T/aapt && perl -0pe 's#<service\s[^>]*android:name="[^"]*[^\x00-\x7f][^"]*"[^>]*/>##g' src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
  # Assets: src/main/assets, crypto-js from its webjar as js/cryptojs.js, and the built-in theme template
  # google/tz zipped from src/main/tz (Robolectric serves the apk's assets/ through AssetManager).
  rm -rf $T/assets && cp -r src/main/assets $T/assets && mkdir -p $T/assets/google
  unzip -p $T/tools/crypto-js.jar 'META-INF/resources/webjars/crypto-js/*/crypto-js.js' > $T/assets/js/cryptojs.js
  rm -f $T/tz.zip && (cd src/main/tz && zip -qrX "$OLDPWD/$T/tz.zip" .) && mv $T/tz.zip $T/assets/google/tz
  aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/r -M $T/aapt/AndroidManifest.xml \
    -S src/main/res "${args[@]}" -A $T/assets --extra-packages "$extra" -I $T/tools/framework.zip -F $T/resources.ap_
  find $T/r -name '*.java' > $T/r/files.txt
  javac -nowarn -encoding UTF-8 -d $T/lib-classes @$T/r/files.txt
  touch $T/stamps/res
fi

# target/classes starts each build as a copy of the library and R classes, so that a file taken
# out of the build leaves no class behind.
rm -rf $T/classes && cp -r $T/lib-classes $T/classes

# Robolectric reads the linked resources from here.
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.obsavan.mbrowser
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF

# 3. Sources: every file under src/main/java but those listed in build/excluded.txt, and stubs/.
rm -rf $T/sources && mkdir -p $T/sources
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) > $T/all-sources.txt
sed -e 's/[[:space:]]*#.*//' -e '/^$/d' build/excluded.txt | sort -u > $T/excluded-sorted.txt
comm -23 $T/all-sources.txt $T/excluded-sorted.txt > $T/included.txt
while IFS= read -r f; do
  mkdir -p "$T/sources/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/sources/$f"
done < $T/included.txt
if [ -d stubs ]; then
  (cd stubs && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##') | while IFS= read -r f; do
    mkdir -p "$T/sources/$(dirname "$f")"
    ln -s "$PWD/stubs/$f" "$T/sources/$f"
  done
fi
# Tests: src/test/java less build/excluded-tests.txt, the tests whose code is not in the build yet.
rm -rf $T/test-sources && mkdir -p $T/test-sources
(cd src/test/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) > $T/all-tests.txt
sed -e 's/[[:space:]]*#.*//' -e '/^$/d' build/excluded-tests.txt | sort -u | comm -23 $T/all-tests.txt - | while IFS= read -r f; do
  mkdir -p "$T/test-sources/$(dirname "$f")"
  ln -s "$PWD/src/test/java/$f" "$T/test-sources/$f"
done
echo "prepare: $(wc -l < $T/included.txt) of $(wc -l < $T/all-sources.txt) source files in the build"
