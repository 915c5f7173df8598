@count
# refs: label, transform, height (heading)
'ref 'player M(0,0,0) 0
'ref 'mothership M(0,12,12) 0
'ref 't1 M(-12,0,4) 0
'ref 't2 M(-9,0,1) 0
'ref 't3 M(-6,0,-1) 0
'ref 't4 M(-3,0,-2) 0
'ref 't5 M(0,0,-3) 0
'ref 't6 M(3,0,-2) 0
'ref 't7 M(6,0,-1) 0
'ref 't8 M(9,0,1) 0
'ref 't9 M(12,0,4) 0
'ref 'w1_mil1 M(-8,0,-24) 180
'ref 'w1_tank1 M(0,0,-26) 180
'ref 'w1_armor1 M(8,0,-24) 180
'ref 'w2_armor1 M(-14,0,-26) 180
'ref 'w2_armor2 M(0,0,-30) 180
'ref 'w2_armor3 M(14,0,-26) 180
'ref 'w3_armor2 M(-20,0,-22) 180
'ref 'w3_tank2 M(20,0,-22) 180
'ref 'w4_mil1 M(-10,0,-32) 180
'ref 'w4_mil2 M(10,0,-32) 180
'ref 'w4_tank1 M(-24,0,-28) 180
'ref 'w4_tank2 M(0,0,-34) 180
'ref 'w4_tank3 M(24,0,-28) 180
'ref 'w5_armor1 M(-18,0,-34) 180
'ref 'w5_armor2 M(-6,0,-36) 180
'ref 'w5_armor3 M(6,0,-36) 180
'ref 'w5_mil1 M(-12,0,-38) 180
'ref 'w5_mil2 M(12,0,-38) 180
'ref 'w5_tank1 M(18,0,-34) 180
'ref 'w5_tank2 M(26,0,-36) 180
# crowds: orientation, trigger (0: labelled), label, area minX minZ width depth, wander area minX minZ width depth
'pedestrians s0 s0 'foot -24 -10 8 4 -30 -12 10 12
'pedestrians s1 s0 'foot1 16 -10 8 4 20 -12 10 12
# traffic paths (maps/louvre/<label>.path)
'curve 'traffic1
'curve 'traffic2
'curve 'traffic5
'curve 'traffic6
