#!/usr/bin/env bash
# Run by Maven (generate-sources): compiles src/main/res with every AAR's resources through
# Debian's aapt v1, and unzips the AARs' classes into target/classes so that they are on the
# compile and test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/r $t/link
mkdir -p $t/aar $t/r $t/link $t/classes
# aapt links against android-all 14's framework resources (it cannot read 15's).
unzip -qo $t/android-link.jar resources.arsc AndroidManifest.xml -d $t/link
res=()
packages=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d $t/classes; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 takes these resources only after three text fixes.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
            's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
             s#<attr\b([^>]*name="android:[^>]*)>#my $a = $1; $a =~ s/ format="[^"]*"//; "<attr$a>"#ge' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $t/link -J $t/r -F $t/resources.ap_
# The committed R.java stays the app's R; the libraries keep the R classes aapt wrote for them.
rm $t/r/com/brarovex/recorder/R.java
find $t/r -name R.java > $t/r/sources.txt
javac -nowarn -d $t/classes @$t/r/sources.txt
