# player (faces -z), mothership, beacons (un: label transform heading type controller
# behaviour), the shields they hold up, the eight traffic groups behind them, traffic paths.
# West: beacons 1-3 hold sh1 before t1 t2; east: beacons 4-6 hold sh2 before t3 t4; north:
# beacon 7 holds sh3-sh5 before t5-t7; far north: beacons 8 9 hold sh6 before t8.
@count
'ref 'player M(0,0,15) 0
'ref 'cm M(0,30,-80) 0
'un 'beacon1 M(-14,0,4) 0 'beacon 'none '
'un 'beacon2 M(-14,0,-2) 0 'beacon 'none '
'un 'beacon3 M(-14,0,-8) 0 'beacon 'none '
'un 'beacon4 M(14,0,4) 0 'beacon 'none '
'un 'beacon5 M(14,0,-2) 0 'beacon 'none '
'un 'beacon6 M(14,0,-8) 0 'beacon 'none '
'un 'beacon7 M(0,0,6) 0 'beacon 'none '
'un 'beacon8 M(-6,0,-34) 0 'beacon 'none '
'un 'beacon9 M(6,0,-34) 0 'beacon 'none '
'prop_shieldwall 'sh1 M(-20,0,-2,90)
'prop_shieldwall 'sh2 M(20,0,-2,90)
'prop_shieldwall 'sh3 M(-8,0,-16)
'prop_shieldwall 'sh4 M(0,0,-16)
'prop_shieldwall 'sh5 M(8,0,-16)
'prop_shieldwall 'sh6 M(0,0,-42)
'un 't1 M(-26,0,1) 90 'tank 'guard '
'un 't2 M(-26,0,-5) 90 'armor 'guard '
'un 't3 M(26,0,1) -90 'tank 'guard '
'un 't4 M(26,0,-5) -90 'armor 'guard '
'un 't5 M(-8,0,-22) 0 'tank 'guard '
'un 't6 M(0,0,-22) 0 'armor 'guard '
'un 't7 M(8,0,-22) 0 'tank 'guard '
'un 't8 M(0,0,-48) 0 'armor 'guard '
'curve 'traffic1
'curve 'traffic2
'curve 'traffic3
'curve 'traffic4
'curve 'traffic5
'curve 'traffic6
