#!/usr/bin/env bash
# Kotlin analysis of the whole tree at once (src/main/java and stubs/, less the 'keep out' files), so that every
# project class is visible as source even while build/excluded.txt keeps it out of the build. Shows the errors
# that stay when all the other files are present: the work list for bringing excluded files in.
# Usage (after one `mvn compile`): bash build/check-tree.sh [OUT]   -> errors in OUT (target/tree-errors.txt)
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-target/tree-errors.txt}
[ -f target/compile-cp.txt ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/compile-cp.txt
grep "keep out" build/excluded.txt | sed -e 's/  #.*//' -e 's#^#src/main/java/#' > target/keep-out.txt
find src/main/java stubs -type f \( -name '*.kt' -o -name '*.java' \) | grep -vxFf target/keep-out.txt > target/tree-files.txt
K=~/.m2/repository/org/jetbrains/kotlin
kcp=$(ls $K/kotlin-compiler-embeddable/2.4.21/*.jar $K/kotlin-stdlib/2.4.21/*.jar $K/kotlin-reflect/2.4.21/*.jar \
  $K/kotlin-script-runtime/2.4.21/*.jar $K/kotlin-daemon-embeddable/2.4.21/*.jar \
  ~/.m2/repository/org/jetbrains/intellij/deps/trove4j/*/*.jar ~/.m2/repository/org/jetbrains/annotations/13.0/*.jar \
  ~/.m2/repository/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/*.jar | grep -v sources | paste -sd:)
java -Xmx9g -Xss8m -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
  -cp "target/lib-classes:$(cat target/compile-cp.txt)" -d target/tree-classes @target/tree-files.txt 2>&1 \
  | grep -v '^warning:' > "$out"
echo "$(grep -c 'error:' "$out") errors in $(grep 'error:' "$out" | cut -d: -f1 | sort -u | wc -l) files -> $out"
