var util = 'UTIL';
