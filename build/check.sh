#!/usr/bin/env bash
# Developer aid: compiles main, stubs, R (and tests with --tests) into a temp dir and prints javac's errors.
top=$(cd "$(dirname "$0")/.." && pwd); cd "$top"
[[ -f target/cp.txt ]] || mvn -o -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
out=$(mktemp -d /tmp/check.XXXX)
srcs=$(find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null)
[[ ${1:-} == --tests ]] && srcs="$srcs $(find src/test/java -name '*.java' 2>/dev/null)"
javac -nowarn -Xmaxerrs 10000 -encoding UTF-8 --release 17 -proc:none -d "$out" -cp "target/aar-classes:$(cat target/cp.txt)" $srcs 2>&1 | grep -v '^Note:'
rm -rf "$out"
