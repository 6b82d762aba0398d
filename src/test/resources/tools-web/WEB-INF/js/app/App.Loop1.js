/**
 * @depJs App.Loop2
 */
var loop1 = 1;
