/**
 * @depJs App.Util
 */
var base = 'BASE';
