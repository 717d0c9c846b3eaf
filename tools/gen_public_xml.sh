#!/usr/bin/env bash
# Derive res/values/public.xml from a hand-written R.java, so aapt gives every resource
# the id the app's R.java already uses:  gen_public_xml.sh src/main/java/<pkg>/R.java > src/main/res/values/public.xml
# (styleable entries are arrays/indices, not resource ids, and are skipped)
awk '
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  /class [a-z_]+/ { match($0, /class [a-z_]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
  t != "styleable" && /static (final )?int [A-Za-z0-9_]+ *= *0x/ {
    match($0, /int [A-Za-z0-9_]+/); n = substr($0, RSTART + 4, RLENGTH - 4)
    match($0, /0x[0-9a-fA-F]+/); id = tolower(substr($0, RSTART, RLENGTH))
    printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, id
  }
  END { print "</resources>" }' "$1"
