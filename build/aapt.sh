#!/bin/sh
# Unpacks the androidx AARs that Maven copied to target/aar (their classes into target/classes) and
# makes R (target/generated-sources/r) and target/resources.ap_ with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
extra=""
res=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
    if [ -s "$dir/R.txt" ] && grep -q '^int id ' "$dir/R.txt"; then
        mkdir -p "$dir/res/values"
        { echo '<resources>'
          grep '^int id ' "$dir/R.txt" | awk '{print "    <item type=\"id\" name=\"" $3 "\"/>"}'
          echo '</resources>'; } > "$dir/res/values/ids.xml"
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        extra="${extra:+$extra:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res $res ${extra:+--extra-packages $extra} \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# aapt gives the AARs' R classes ids only; ConstraintSet's static initialiser also reads R.styleable indices,
# so each such R gets its AAR's styleable entries from R.txt.
for dir in $T/aar/*/; do
    grep -q '^int styleable ' "$dir/R.txt" 2>/dev/null || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    r=$T/generated-sources/r/$(echo "$pkg" | tr . /)/R.java
    [ -f "$r" ] || continue
    { sed '$d' "$r"
      echo '    public static final class styleable {'
      awk '$2 == "styleable" { if ($1 == "int[]") { n = $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); print "        public static int[] " n " = " $0 ";" }
                               else print "        public static int " $3 " = " $4 ";" }' "$dir/R.txt"
      echo '    }'
      echo '}'; } > "$r.new" && mv "$r.new" "$r"
done
