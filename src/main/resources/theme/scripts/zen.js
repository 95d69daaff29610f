/* The Zen theme's scripts, joined into each page's script bundle. */
var Zen = window.Zen || {};
/* The site's address: this bundle's own, up to the plug-in servlets. */
Zen.contextPath = document.currentScript.src.replace(/\/plugins\/servlet\/.*$/, "");

/* Links inside a new-window span open in a new window, links inside a same-window span in this one. */
document.addEventListener("DOMContentLoaded", function()
{
	[].forEach.call(document.querySelectorAll(".new-window a"), function(link) { link.target = "_blank"; });
	[].forEach.call(document.querySelectorAll(".same-window a"), function(link) { link.target = "_self"; });
});

/* A toggle-label link adds its label to the page, or removes it when the page has it, through the host's label service. */
document.addEventListener("click", function(event)
{
	var link = event.target.closest("a.toggle-label");
	if (!link)
		return;
	event.preventDefault();
	var request = new XMLHttpRequest();
	request.open("POST", Zen.contextPath + "/labels/togglelabel.action");
	request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	request.onload = function() { location.reload(); };
	request.send("entityId=" + encodeURIComponent(link.getAttribute("data-page-id")) + "&labelString=" + encodeURIComponent(link.getAttribute("data-label")));
});
