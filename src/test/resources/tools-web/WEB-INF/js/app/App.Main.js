/**
 * @depJs App.Base
 */
var main = 'MAIN';
