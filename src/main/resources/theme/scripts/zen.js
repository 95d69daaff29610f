/* The Zen theme's scripts, joined into each page's script bundle. */
var Zen = window.Zen || {};
