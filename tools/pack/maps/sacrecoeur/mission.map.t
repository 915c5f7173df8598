# ref: label, transform, height (read as the unit's heading). The player's raider facing the fort
# (mothership) in the middle, the first helicopter ahead of the player; the fighters (rafale*),
# helicopters (tiger*) and dropships around.
@count
'ref 'player M(0,0,-40) 180
'ref 'mothership M(0,20,10) 0
'ref 'rafale1 M(-50,0,-50) 0
'ref 'rafale2 M(0,0,-60) 0
'ref 'rafale3 M(50,0,-50) 0
'ref 'rafale4 M(-60,0,0) 0
'ref 'rafale5 M(60,0,0) 0
'ref 'rafale6 M(0,0,-70) 0
'ref 'tiger1 M(0,0,-25) 0
'ref 'tiger2 M(40,0,-40) 0
'ref 'tiger3 M(-40,0,40) 0
'ref 'tiger4 M(40,0,40) 0
'ref 'dropship1 M(-10,0,0) 0
'ref 'dropship2 M(10,0,0) 0
'ref 'dropship3 M(0,0,5) 0
