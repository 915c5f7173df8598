# heavy walker (faces -z) among the five beacons (un: label transform heading type controller
# behaviour; beacons charge only within 14 of the walker), and the units whose loss lights
# them: punisher1 -> beacon1, m1-m4 -> beacon2, punisher3 -> beacon3, punisher4 and
# punisher5 -> beacon4, punisher2 -> beacon5; roads
@count
'ref 'player M(0,0,12) 0
'un 'beacon1 M(-9,0,14) 0 'beacon 'none '
'un 'beacon2 M(9,0,14) 0 'beacon 'none '
'un 'beacon3 M(-9,0,4) 0 'beacon 'none '
'un 'beacon4 M(9,0,4) 0 'beacon 'none '
'un 'beacon5 M(0,0,20) 0 'beacon 'none '
'un 'punisher1 M(0,0,2) 180 'punisher 'punisher '
'un 'punisher2 M(-16,0,-10) 180 'punisher 'punisher '
'un 'punisher3 M(0,0,-16) 180 'punisher 'punisher '
'un 'punisher4 M(14,0,-12) 180 'punisher 'punisher '
'un 'punisher5 M(18,0,-8) 180 'punisher 'punisher '
'un 'm1 M(-20,0,-20) 180 'armor 'guard '
'un 'm2 M(-16,0,-24) 180 'armor 'guard '
'un 'm3 M(16,0,-24) 180 'armor 'guard '
'un 'm4 M(20,0,-20) 180 'armor 'guard '
'curve 'traffic1
'curve 'traffic2
'curve 'traffic3
