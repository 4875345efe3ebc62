#!/usr/bin/env bash
# Stand-in for the station's ticket printers: installs CUPS from Debian's packages when it is
# missing, installs the ticket backend, starts cupsd when it isn't running (there is no systemd)
# and adds one queue per name given. Each queue appends its jobs to $CARPETA_TICKETS/<queue>.
# Uso: bash stubs/impresoras.sh TICKET CAJA1
set -euo pipefail
cd "$(dirname "$0")"
carpeta=${CARPETA_TICKETS:-/tmp/tickets}
sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
paquetes="cups cups-client cups-bsd"
if ! dpkg -s $paquetes >/dev/null 2>&1; then
	$sudo apt-get install -y --no-install-recommends $paquetes >/dev/null ||
		{ $sudo apt-get update >/dev/null && $sudo apt-get install -y --no-install-recommends $paquetes >/dev/null; }
fi
$sudo install -m 0700 ticket /usr/lib/cups/backend/ticket
corriendo() { lpstat -r 2>/dev/null | grep -q "is running"; }
corriendo || $sudo cupsd
for i in $(seq 50); do corriendo && break; sleep 0.2; done
for cola in "$@"; do
	$sudo lpadmin -p "$cola" -E -v "ticket:$carpeta" -P ticket.ppd
done
lpstat -v
