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
