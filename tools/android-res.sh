#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources:  android-res.sh <project.build.directory>
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. puts their classes.jar (and libs/*.jar) into target/classes (main) and target/test-classes
#     (test): both directories are on the class paths of kotlinc, javac and surefire
#  3. aapt: target/resources.ap_ (app + library resources and assets), one small R.java per
#     library package (target/generated-sources/aapt), a check of the app's hand-written
#     R.java against the ids aapt assigned, and Robolectric's
#     target/generated-test-resources/aapt/com/android/tools/test_config.properties
# Needs: unzip, aapt, android-framework-res (Debian packages).
set -euo pipefail
T=$(cd "$1" && pwd)
B=$(dirname "$T")
AAR=$T/aar
X=$T/aar-x
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$B/src/main/AndroidManifest.xml
APP_RES=$B/src/main/res
APP_ASSETS=$B/src/main/assets
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
APP_R=$B/src/main/java/${APP_PKG//.//}/R.java

for tool in unzip aapt awk; do
  command -v $tool >/dev/null || { echo "android-res.sh: '$tool' missing (apt-get install $tool)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# aapt v1 (Debian's, Android 10) can't read everything aapt2-era AARs ship; rewrite in place
aapt1_filter() { # resdir
  # <id name=.../> is aapt2-only syntax; android:lStar is API 31, framework-res.apk is API 29
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>##g'
  find "$1" -path '*/color*/*.xml' -print0 | xargs -0 -r sed -i -E -e 's#android:lStar="[^"]*"##g'
}

# --- 1+2: unpack AARs, extract classes ---------------------------------------------------
extract() { # scope outdir
  local scope=$1 out=$2 a n d j
  mkdir -p "$out"
  for a in "$AAR/$scope"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar)
    [ "$scope" = test ] && [ -e "$AAR/main/$n.aar" ] && continue   # test/ holds every AAR
    d=$X/$scope/$n
    if [ ! -e "$d/.unpacked" ] || [ "$a" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      # exit status 11: some of these names are absent from this AAR
      unzip -qq -o "$a" classes.jar 'libs/*' AndroidManifest.xml R.txt 'res/*' 'assets/*' \
        -d "$d" 2>/dev/null || [ $? -eq 11 ]
      [ -d "$d/res" ] && aapt1_filter "$d/res"
      touch "$d/.unpacked"
    fi
    if [ ! -e "$out/.aar-$n" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qq -o "$j" -d "$out"
      done
      rm -rf "$out/module-info.class" "$out/META-INF/versions" "$out/META-INF/MANIFEST.MF"
      touch "$out/.aar-$n"
    fi
  done
}
extract main "$T/classes"
extract test "$T/test-classes"

# --- 3: resources --------------------------------------------------------------------------
GEN=$T/generated-sources/aapt
APK=$T/resources.ap_
SYM=$T/aapt-symbols
RESDIRS=()
for d in "$X"/main/* "$X"/test/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RESDIRS+=(-S "$d/res")
done

if [ ! -e "$APK" ] || [ -n "$(find "$APP_RES" "$MANIFEST" "$APP_R" "$X" -newer "$APK" -print -quit)" ]; then
  rm -rf "$GEN" "$SYM" "$T/aapt-java"; mkdir -p "$GEN" "$SYM" "$T/aapt-java"
  ASSETS=(); [ -d "$APP_ASSETS" ] && ASSETS=(-A "$APP_ASSETS")
  # -S: the first match wins, so the app's res/ comes first; --auto-add-overlay lets the
  # library dirs add their resources; res/values/public.xml pins the app's own ids.
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FRAMEWORK" \
    -S "$APP_RES" "${RESDIRS[@]}" "${ASSETS[@]}" \
    -J "$T/aapt-java" --output-text-symbols "$SYM" \
    --min-sdk-version 24 --target-sdk-version 34 \
    -F "$APK.tmp"

  # The app ships its own hand-written R.java; aapt's (target/aapt-java) is not compiled.
  # Every 'static [final] int name = 0x...' in it must equal what aapt assigned.
  if [ -f "$APP_R" ]; then
    awk '
      FNR == NR { if ($1 == "int") v[$2 " " $3] = tolower($4); next }
      /class [a-z_]+/ { match($0, /class [a-z_]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
      /static (final )?int [A-Za-z0-9_]+ *= *0x/ {
        match($0, /int [A-Za-z0-9_]+/); n = substr($0, RSTART + 4, RLENGTH - 4)
        match($0, /0x[0-9a-fA-F]+/); val = tolower(substr($0, RSTART, RLENGTH))
        if (!((t " " n) in v)) { print "R.java: " t "." n " is not a resource"; bad++ }
        else if (v[t " " n] != val) { print "R.java: " t "." n " = " val ", aapt gave " v[t " " n]; bad++ }
      }
      END { exit bad > 0 }' "$SYM/R.txt" "$APP_R" >&2 \
      || { echo "android-res.sh: $APP_R disagrees with the resources (pin ids in res/values/public.xml)" >&2; exit 1; }
  fi

  # One small R class per library package that has symbols: the names from its R.txt,
  # the values aapt assigned (library bytecode reads them at run time).
  for d in "$X"/main/* "$X"/test/*; do
    [ -s "$d/R.txt" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    f=$GEN/${p//.//}/R.java
    [ -e "$f" ] && continue
    mkdir -p "$(dirname "$f")"
    awk -v pkg="$p" '
      FNR == NR { final[$2 " " $3] = $0; next }
      { key = $2 " " $3; line = (key in final) ? final[key] : ""
        # styleable index of an attr filtered out above (..._android_lStar): use its twin
        if (line == "" && $1 == "int" && $2 == "styleable") {
          twin = $3; sub(/_android_/, "_", twin)
          line = (("styleable " twin) in final) ? final["styleable " twin] : $0
          sub(/styleable [A-Za-z0-9_]+/, "styleable " $3, line)
        }
        if (line == "") next
        split(line, w, " ")
        decl = (w[1] == "int[]") ? "int[] " w[3] " = " substr(line, index(line, "{")) ";" \
                                 : "int " w[3] " = " w[4] ";"
        body[w[2]] = body[w[2]] "        public static " decl "\n" }
      END { print "package " pkg ";\n\npublic final class R {"
            for (t in body) print "    public static final class " t " {\n" body[t] "    }"
            print "}" }' "$SYM/R.txt" "$d/R.txt" > "$f"
  done
  mv "$APK.tmp" "$APK"
fi

CFG=$T/generated-test-resources/aapt/com/android/tools
mkdir -p "$CFG"
printf '%s\n' "android_merged_manifest=$MANIFEST" "android_resource_apk=$APK" \
  "android_custom_package=$APP_PKG" > "$CFG/test_config.properties"
