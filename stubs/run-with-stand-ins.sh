#!/usr/bin/env bash
# Starts the tool with the stand-ins of stubs/ (written for this project, not the real ones):
# the CA service stand-in bccs.BccsStandIn on 127.0.0.1:18080 (configs/bccs.properties) and two
# stand-in USB tokens. Their store files are written when absent, in the folder that the setting
# windir names: TokenManager and the stand-in token read "%windir%\system32\<driver name>".
# The CA stand-in keeps the certificates it issues in tokens/certs, for later runs.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
export windir="$PWD/tokens/w"
mkdir -p tokens
write_token() { # driver name, label, serial
	local store="$windir\\system32\\$1"
	[ -f "$store" ] || printf 'label=%s\nserial=%s\npin=12345678\nwrongPins=0\n' "$2" "$3" > "$store"
}
write_token viettel-ca.dll "Token A" TK00000001
write_token viettel-ca_v1.dll "Token B" TK00000002
classpath="target/classes:$(cat target/classpath.txt)"
java -cp "$classpath" bccs.BccsStandIn 18080 stubs/bccs/requests.txt tokens/certs &
ca_pid=$!
trap 'kill $ca_pid 2>/dev/null' EXIT
java -cp "$classpath" galvanix.ToolCapCtsBCCS
