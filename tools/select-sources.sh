#!/usr/bin/env bash
# Copies the sources that the build compiles into one folder (run by maven-antrun-plugin, generate-sources).
#   $1 the list (one path a line, relative to src/main/java; "!path" leaves a file or folder out; # comments)
#   $2 the source root (src/main/java)   $3 the output folder
#   $4 (optional) the stubs folder: every stubs/*/src/main/java (stand-ins for libraries no registry serves) is added whole
# Until the whole tree compiles, the list names what does.
set -euo pipefail
list=$1 src=$2 out=$3 stubs=${4:-}
rm -rf "$out"; mkdir -p "$out"
while IFS= read -r line || [ -n "$line" ]; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -n "$line" ] || continue
  if [ "${line:0:1}" = "!" ]; then rm -rf "$out/${line:1}"; continue; fi
  (cd "$src" && find "$line" -type f \( -name '*.kt' -o -name '*.java' \) -print0 | xargs -0 -r cp --parents -p -t "$out")
done < "$list"
for d in "$stubs"/*/src/main/java; do   # a stub with a pom.xml of its own (the server) is no part of the app
  if [ -d "$d" ] && [ ! -f "$d/../../../pom.xml" ]; then cp -r "$d"/. "$out"/; fi
done
echo "select-sources: $(find "$out" -type f | wc -l) source files -> $out"
