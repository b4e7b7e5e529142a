#!/usr/bin/env bash
# STAND-IN for the company network, run as root: a local PostgreSQL with the pedigree schema and
# the stand-in ERP and document-system schemas, and Debian's dnsmasq on 127.0.0.1 serving the DNS
# TXT record with the database credentials that InsideAlveTec looks up. "corp.example" is pointed
# at this machine in /etc/hosts.
#   bash stubs/inside.sh        start (the program started afterwards runs inside)
#   bash stubs/inside.sh stop   stop dnsmasq (the program runs outside again)
set -euo pipefail
cd "$(dirname "$0")/.."
export DEBIAN_FRONTEND=noninteractive

DB=pedigree DBUSER=pedigree DBPASS=pedigree
HOTFOLDER=${HOTFOLDER:-/var/tmp/easydb-hotfolder}
KEY=REPLACE_ME_KEY16   # the record's key; the program takes it from PEDIGREE_CREDENTIALS_KEY

if [[ ${1:-} == stop ]]; then
  pkill -f 'dnsmasq.*pedigree_credentials' || true
  exit 0
fi

command -v dnsmasq >/dev/null && command -v pg_ctlcluster >/dev/null ||
  { apt-get update -q || true; apt-get install -y -q postgresql dnsmasq </dev/null; }

# database
PGVER=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$PGVER main" || pg_createcluster "$PGVER" main >/dev/null
pg_ctlcluster "$PGVER" main start 2>/dev/null || true
for i in $(seq 30); do su postgres -c "psql -qAtc 'select 1'" >/dev/null 2>&1 && break; sleep 1; done
su postgres -c "psql -qAt" <<SQL
DO \$\$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '$DBUSER') THEN
    CREATE ROLE $DBUSER LOGIN PASSWORD '$DBPASS';
  END IF;
END \$\$;
SQL
su postgres -c "psql -qAtc \"SELECT 1 FROM pg_database WHERE datname='$DB'\"" | grep -q 1 ||
  su postgres -c "createdb -O $DBUSER $DB"
mkdir -p "$HOTFOLDER"
chmod 1777 "$HOTFOLDER"
export PGPASSWORD=$DBPASS PGOPTIONS=--client-min-messages=warning
psql -q -h 127.0.0.1 -U $DBUSER -d $DB -v ON_ERROR_STOP=1 \
  -f src/main/resources/de/alvetec/pedigree/io/pedigrees.sql
psql -q -h 127.0.0.1 -U $DBUSER -d $DB -v ON_ERROR_STOP=1 -v hotfolder="file://$HOTFOLDER/" \
  -f stubs/outside-systems.sql

# the credentials record: Java's default "AES" (ECB, PKCS5 padding) with the code's key, base64
RECORD=$(printf 'HOST=127.0.0.1\nPORT=5432\nDBNAME=%s\nUSER=%s\nPASS=%s\n' $DB $DBUSER $DBPASS |
  openssl enc -aes-128-ecb -nosalt -K "$(printf %s $KEY | od -An -tx1 | tr -d ' \n')" | base64 -w0)

grep -q ' corp.example' /etc/hosts || echo '127.0.0.1 corp.example' >> /etc/hosts
pkill -f 'dnsmasq.*pedigree_credentials' || true
service dnsmasq stop >/dev/null 2>&1 || true   # Debian's own dnsmasq service would hold port 53
dnsmasq --listen-address=127.0.0.1 --bind-interfaces --port=53 --no-resolv --no-hosts \
  --no-dhcp-interface=lo --user=root --pid-file=/run/dnsmasq-pedigree.pid \
  --txt-record="pedigree_credentials.corp.example,$RECORD"
echo "inside stand-ins running: database $DB on 127.0.0.1:5432, hot folder $HOTFOLDER"
