/**
 * @depJs App.Loop1
 */
var loop2 = 2;
