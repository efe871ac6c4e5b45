#!/usr/bin/env bash
# Test host for the network-folder jobs: Debian's Samba on 127.0.0.1 only (SMB1, as jcifs 1.3.17
# speaks it), with all its state under $SMB_ROOT. Share "coleta" (folder $SMB_ROOT/share, with a
# subfolder "sub"), user "coleta", password "coleta123".
# Usage: samba.sh start | stop
set -eu
root=${SMB_ROOT:-/tmp/datacollect-smb}
conf=$root/smb.conf
for p in "$root"/run/*.pid; do [ -f "$p" ] && kill "$(cat "$p")" 2>/dev/null || true; done
[ "${1:-start}" = stop ] && exit 0
rm -rf "$root"
mkdir -p "$root"/{lock,state,cache,run,private,ncalrpc,log} "$root/share/sub"
chmod -R 777 "$root/share"
cat > "$conf" <<CONF
[global]
    server min protocol = NT1
    ntlm auth = yes
    interfaces = lo
    bind interfaces only = yes
    smb ports = 445
    lock directory = $root/lock
    state directory = $root/state
    cache directory = $root/cache
    pid directory = $root/run
    private dir = $root/private
    ncalrpc dir = $root/ncalrpc
    log file = $root/log/%m.log
    disable netbios = yes
    load printers = no
[coleta]
    path = $root/share
    read only = no
CONF
id coleta >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin coleta
printf 'coleta123\ncoleta123\n' | smbpasswd -c "$conf" -s -a coleta >/dev/null
smbd -D -s "$conf"
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0
    sleep 0.2
done
echo "smbd did not start" >&2; exit 1
