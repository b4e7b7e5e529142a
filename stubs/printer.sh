#!/usr/bin/env bash
# STAND-IN for a printer, run as root: Debian's CUPS with cups-pdf, a default queue "PDF" that
# writes every print job as a PDF file into ~/PDF of the printing user. cups-bsd gives Java the
# lpr command that it hands print jobs to.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
command -v cupsd >/dev/null && command -v lpr >/dev/null && [[ -e /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd ]] ||
  { apt-get update -q || true; apt-get install -y -q cups cups-bsd printer-driver-cups-pdf </dev/null; }
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 30); do lpstat -r 2>/dev/null | grep -q 'is running' && break; sleep 1; done
lpadmin -p PDF -v cups-pdf:/ -E -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd 2>/dev/null
lpadmin -d PDF
echo "printer PDF ready: jobs land in ~/PDF"
