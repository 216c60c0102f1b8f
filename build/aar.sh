#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: AAR classes and resources (Debian's aapt v1).
#   aar.sh classes OUT AARDIR [SKIPDIR]      unzip each AAR's classes.jar into OUT (AARs also in SKIPDIR are left out)
#   aar.sh res CACHE GEN APK AAR|AARDIR...   R classes of the app and of every library package into GEN, and the
#                                            resource APK; library res is rewritten once for aapt v1 into CACHE
# Environment: APP_RES (default src/main/res), MANIFEST (default src/main/AndroidManifest.xml),
# EXTRA_RES (more res dirs, after the app's), FRAMEWORK (framework-res.apk).
set -eu
ROOT=$(cd "$(dirname "$0")/.." && pwd)
APP_RES=${APP_RES:-$ROOT/src/main/res}
MANIFEST=${MANIFEST:-$ROOT/src/main/AndroidManifest.xml}
FRAMEWORK=${FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
# packages of the company's own library parts, whose R classes the code imports
OWN_PACKAGES=com.zenrirex.rblibv2:com.zenrirex.rblibv2.rbform:com.zenrirex.rblibv2.location

aars() { for d in "$@"; do case $d in *.aar) echo "$d" ;; *) ls "$d"/*.aar 2>/dev/null || true ;; esac; done; }

# Unpacks one AAR into CACHE/<name>: res/ rewritten for aapt v1, ids.xml from R.txt, its package name.
prepare() {
	local aar=$1 dir=$2/$(basename "$1" .aar) tmp=$2/.tmp.$$
	[ -e "$dir/.done" ] && return 0
	rm -rf "$tmp" && mkdir -p "$tmp"
	unzip -q -o "$aar" 'res/*' R.txt AndroidManifest.xml -d "$tmp" 2>/dev/null || true
	sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$tmp/package"
	if [ -d "$tmp/res" ]; then
		# aapt v1 reads neither <id> elements nor a format on android: attrs
		find "$tmp/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
			s/<id(\s+name=)/<item type="id"$1/g; s/<\/id>/<\/item>/g;
			s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g; s/(<attr\s+)format="[^"]*"\s+(name="android:)/$1$2/g' {} +
	fi
	# layouts use @id/... before @+id/...: declare every id the library knows
	if [ -s "$tmp/R.txt" ]; then
		{ echo '<resources>'; awk '$1 == "int" && $2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$tmp/R.txt"; echo '</resources>'; } > "$tmp/ids.xml"
	fi
	rm -f "$tmp/AndroidManifest.xml" "$tmp/R.txt"
	touch "$tmp/.done" && { mv -T "$tmp" "$dir" 2>/dev/null || rm -rf "$tmp"; }
}

case "${1:-}" in
classes)
	out=$2; mkdir -p "$out"
	for a in $(aars "$3"); do
		[ -n "${4:-}" ] && [ -e "$4/$(basename "$a")" ] && continue
		stamp=$out/META-INF/aar/$(basename "$a" .aar)
		[ -e "$stamp" ] && continue
		unzip -q -o -d "$out.aar" "$a" classes.jar && unzip -q -o "$out.aar/classes.jar" -d "$out" -x 'META-INF/*' && rm -rf "$out.aar" &&
			mkdir -p "$(dirname "$stamp")" && touch "$stamp"
	done ;;
res)
	cache=$2 gen=$3 apk=$4; shift 4
	mkdir -p "$cache" "$gen" "$(dirname "$apk")"
	S=() pkgs=$OWN_PACKAGES
	for a in $(aars "$@"); do
		prepare "$a" "$cache"
		d=$cache/$(basename "$a" .aar)
		[ -d "$d/res" ] && S+=(-S "$d/res")
		p=$(cat "$d/package"); [ -n "$p" ] && pkgs=$pkgs:$p
	done
	# one ids dir for all libraries, made from their R.txt files
	ids=$cache/ids-$(aars "$@" | xargs -n1 basename | md5sum | cut -c1-8)
	if [ ! -e "$ids/values/ids.xml" ]; then
		mkdir -p "$ids.$$/values"
		{ echo '<resources>'; cat $(for a in $(aars "$@"); do f=$cache/$(basename "$a" .aar)/ids.xml; [ -e "$f" ] && echo "$f"; done) /dev/null | grep '<item' | sort -u; echo '</resources>'; } > "$ids.$$/values/ids.xml"
		mv -T "$ids.$$" "$ids" 2>/dev/null || rm -rf "$ids.$$"
	fi
	X=(); for d in ${EXTRA_RES:-}; do X+=(-S "$d"); done
	exec aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" \
		-S "$APP_RES" "${X[@]}" "${S[@]}" -S "$ids" --extra-packages "$pkgs" -J "$gen" -F "$apk" ;;
*)
	sed -n '2,7p' "$0" >&2; exit 2 ;;
esac
