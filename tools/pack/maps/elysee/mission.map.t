# heavy walker (faces -z) in the palace court among the five beacons (un: label transform
# heading type controller behaviour; beacons charge, and units update, only within 14 of the
# walker), and the units whose loss lights them: punisher1 -> beacon1, m1-m4 -> beacon2,
# punisher3 -> beacon3, punisher4 and punisher5 -> beacon4, punisher2 -> beacon5; roads
@count
'ref 'player M(0,0,12) 0
'un 'beacon1 M(-7,0,14) 0 'beacon 'none '
'un 'beacon2 M(7,0,14) 0 'beacon 'none '
'un 'beacon3 M(-6,0,6) 0 'beacon 'none '
'un 'beacon4 M(6,0,6) 0 'beacon 'none '
'un 'beacon5 M(0,0,18) 0 'beacon 'none '
'un 'punisher1 M(0,0,2) 180 'punisher 'punisher '
'un 'punisher2 M(-8,0,-1) 180 'punisher 'punisher '
'un 'punisher3 M(0,0,-4) 180 'punisher 'punisher '
'un 'punisher4 M(8,0,-1) 180 'punisher 'punisher '
'un 'punisher5 M(11,0,2) 180 'punisher 'punisher '
'un 'm1 M(-11,0,3) 180 'armor 'guard '
'un 'm2 M(-12,0,8) 180 'armor 'guard '
'un 'm3 M(12,0,8) 180 'armor 'guard '
'un 'm4 M(11,0,13) 180 'armor 'guard '
'curve 'traffic1
'curve 'traffic2
'curve 'traffic3
