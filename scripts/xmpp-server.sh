#!/usr/bin/env bash
# Starts Debian's prosody on this machine for the XMPP screens (IMservice, ChatActivity, GroupSettingActivity):
# c2s on 127.0.0.1:52222 (the port XmppManager names), domain = the host the app connects to (setting
# eetopin.xmpp, default 127.0.0.1), MUC component conference.<domain>, one account per seeded staff member
# (login = global_user_id, password = md5 of the seeded password, as IMservice logs in).
# Usage: scripts/xmpp-server.sh [start|stop]   (state in ${XMPP_DIR:-/tmp/eetopin-xmpp})
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
host="${XMPP_HOST:-127.0.0.1}"
dir="${XMPP_DIR:-/tmp/eetopin-xmpp}"
cfg="$dir/prosody.cfg.lua"
if [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; then
	kill "$(cat "$dir/prosody.pid")"
	sleep 1
fi
[ "${1:-start}" = stop ] && exit 0
rm -rf "$dir/data"
mkdir -p "$dir/data"
cat > "$cfg" <<EOF
run_as_root = true
pidfile = "$dir/prosody.pid"
data_path = "$dir/data"
log = { info = "$dir/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
c2s_ports = { 52222 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "$host"
Component "conference.$host" "muc"
	muc_room_locking = false
EOF
python3 - "$top/stubs/backend-seed.json" <<'EOF' | while read -r user pass; do prosodyctl --config "$cfg" register "$user" "$host" "$pass" >/dev/null; done
import hashlib, json, sys
seed = json.load(open(sys.argv[1], encoding="utf-8"))
for s in seed["staff"]:
	print("00000000-0000-0000-0000-%012d" % int(s["user_id"]), hashlib.md5(s["password"].encode()).hexdigest())
EOF
prosody --config "$cfg" -D
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/52222) 2>/dev/null && exit 0
	sleep 0.2
done
echo "prosody did not start; see $dir/prosody.log" >&2
exit 1
