/*
 * The helper functions that a PAC (proxy auto-config) file's FindProxyForURL(url, host) may call.
 * PacProxySelector.evalPac evaluates this file beside the PAC file, with Rhino and no Java;
 * dnsResolve(host) and myIpAddress() are PacProxySelector's own.
 */

function isPlainHostName(host) {
	return host.indexOf(".") < 0;
}

function dnsDomainIs(host, domain) {
	return host.length >= domain.length && host.substring(host.length - domain.length) == domain;
}

function localHostOrDomainIs(host, hostdom) {
	return host == hostdom || (isPlainHostName(host) && hostdom.indexOf(host + ".") == 0);
}

function isResolvable(host) {
	return dnsResolve(host) != null;
}

function dnsDomainLevels(host) {
	return host.split(".").length - 1;
}

/** True when the host (an IP address or a name, resolved) is in the net pattern/mask. */
function isInNet(host, pattern, mask) {
	var ip = /^\d+\.\d+\.\d+\.\d+$/.test(host) ? host : dnsResolve(host);
	if (ip == null || ip.indexOf(":") >= 0) return false;
	var a = ip.split("."), p = pattern.split("."), m = mask.split(".");
	for (var i = 0; i < 4; i++) {
		if ((a[i] & m[i]) != (p[i] & m[i])) return false;
	}
	return true;
}

/** Shell expression match: * is any text, ? one character. */
function shExpMatch(str, shexp) {
	var re = shexp.replace(/[.+^${}()|[\]\\]/g, "\\$&").replace(/\*/g, ".*").replace(/\?/g, ".");
	return new RegExp("^" + re + "$").test(str);
}

var pacDays = ["SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"];
var pacMonths = ["JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"];

/** A range function's arguments without a trailing "GMT", and the time now (in GMT when it was given). */
function pacNow(args) {
	var a = Array.prototype.slice.call(args), d = new Date(), gmt = a[a.length - 1] == "GMT";
	if (gmt) a.pop();
	return { args: a, weekday: gmt ? d.getUTCDay() : d.getDay(), year: gmt ? d.getUTCFullYear() : d.getFullYear(),
		month: gmt ? d.getUTCMonth() : d.getMonth(), day: gmt ? d.getUTCDate() : d.getDate(),
		hour: gmt ? d.getUTCHours() : d.getHours(), min: gmt ? d.getUTCMinutes() : d.getMinutes(),
		sec: gmt ? d.getUTCSeconds() : d.getSeconds() };
}

/** lo <= x <= hi, where a range with lo > hi wraps around. */
function pacInRange(lo, x, hi) {
	return lo <= hi ? lo <= x && x <= hi : x >= lo || x <= hi;
}

function weekdayRange() {
	var now = pacNow(arguments), a = now.args;
	return pacInRange(pacDays.indexOf(a[0]), now.weekday, pacDays.indexOf(a[a.length - 1]));
}

/** The day, month (0-11) and year that a dateRange end names, by their values. */
function pacDate(values) {
	var date = {};
	for (var i = 0; i < values.length; i++) {
		var month = pacMonths.indexOf(values[i]);
		if (month >= 0) date.month = month;
		else if (values[i] > 31) date.year = values[i];
		else date.day = values[i];
	}
	return date;
}

/** dateRange(day | month | year [, the same for the range's end]), (day, month, day, month), (month, year, month, year), (day, month, year, day, month, year), each [, "GMT"]. */
function dateRange() {
	var now = pacNow(arguments), a = now.args, half = Math.ceil(a.length / 2);
	var start = pacDate(a.slice(0, half)), end = pacDate(a.slice(a.length - half));
	function key(date) {
		return ("year" in start ? date.year * 10000 : 0) + ("month" in start ? date.month * 100 : 0) + ("day" in start ? date.day : 0);
	}
	return pacInRange(key(start), key(now), key(end));
}

/** timeRange(hour [, hour]), (hour, min, hour, min), (hour, min, sec, hour, min, sec), each [, "GMT"]; the end is not included. */
function timeRange() {
	var now = pacNow(arguments), a = now.args;
	if (a.length == 1) return now.hour == a[0];
	var half = a.length / 2;
	function key(h, m, s) {
		return h * 3600 + (half > 1 ? m * 60 : 0) + (half > 2 ? s : 0);
	}
	var lo = key(a[0], a[1], a[2]), hi = key(a[half], a[half + 1], a[half + 2]), x = key(now.hour, now.min, now.sec);
	return lo <= hi ? lo <= x && x < hi : x >= lo || x < hi;
}
