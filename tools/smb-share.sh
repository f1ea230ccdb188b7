#!/usr/bin/env bash
# Starts (or stops) Debian's samba on 127.0.0.1:445 with one share, "backups", for user "today"
# (password "today-pass"), kept under target/smb. Used by the SMB backup test. samba writes the share's
# files as the account that runs this script, so the share works wherever the checkout is.
set -euo pipefail
DIR=$(cd "$(dirname "$0")/.." && pwd)/target/smb
case "${1:-start}" in
start)
  command -v smbd >/dev/null || { echo "smb-share: samba is not installed (apt-get install samba)" >&2; exit 1; }
  mkdir -p $DIR/share $DIR/state $DIR/private $DIR/lock $DIR/log
  cat > $DIR/smb.conf <<C
[global]
  interfaces = lo
  bind interfaces only = yes
  smb ports = 445
  pid directory = $DIR/state
  lock directory = $DIR/lock
  state directory = $DIR/state
  cache directory = $DIR/state
  private dir = $DIR/private
  log file = $DIR/log/smbd.log
  server role = standalone server
  map to guest = never
  disable spoolss = yes
  load printers = no
[backups]
  path = $DIR/share
  read only = no
  valid users = today
  force user = $(id -un)
C
  id today >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin today
  printf 'today-pass\ntoday-pass\n' | smbpasswd -c $DIR/smb.conf -s -a today >/dev/null
  [ -f $DIR/state/smbd.pid ] && kill "$(cat $DIR/state/smbd.pid)" 2>/dev/null || true
  smbd -D -s $DIR/smb.conf
  for i in $(seq 1 50); do (echo > /dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0; sleep 0.2; done
  echo "smb-share: smbd did not start" >&2; exit 1;;
stop)
  [ -f $DIR/state/smbd.pid ] && kill "$(cat $DIR/state/smbd.pid)" 2>/dev/null || true;;
esac
