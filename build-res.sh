#!/bin/bash
# Puts the AARs' classes in target/classes; aapt makes target/app.apk (for Robolectric) and their R classes.
set -e
cd "$(dirname "$0")"
t=target; rm -rf $t/gen $t/lib $t/res; mkdir -p $t/gen $t/classes $t/lib; cp -r src/main/res $t/res
for a in $t/aar/*.aar; do
  d=$t/lib/$(basename $a .aar); unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + && res="$res -S $d/res"
  [ -s $d/R.txt ] && pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# R.java's numbers are pinned in public.xml; each of its ids is declared as well.
awk '/final class/ {t = $5} /static int/ {sub(";", "", $6); n = $4; if (t == "style") gsub("_", ".", n)
  printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, n, $6
  if (t == "id") printf "<item type=\"id\" name=\"%s\"/>\n", $4}
  BEGIN {print "<resources>"} END {print "</resources>"}' src/main/java/com/dalvatec/dubmorrowtv/R.java > $t/res/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $t/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.apk -J $t/gen --extra-packages ${pk#:}
rm $t/gen/com/dalvatec/dubmorrowtv/R.java
