#!/usr/bin/env bash
# Developer aid: runs one test class (or pattern) with Maven, one run at a time on this machine.
top=$(cd "$(dirname "$0")/.." && pwd); cd "$top"
exec flock /tmp/photovideomaker-mvn.lock mvn -q test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false
