# helicopter (faces -z), transport on the ground, its origin and three landing places (at the
# flying height 12, which the transport's arrival test compares in 3D), dropship starts, and the
# resistance points rsp1 .. rsp6 (rsp3 .. rsp6 are also where those units start)
@count
'ref 'player M(0,12,20) 0
'ref 'transport1 M(-6,0,12) 0
'ref 'transport1_org M(-6,12,12) 0
'ref 'transport1_dst1 M(12,12,-8) 0
'ref 'transport1_dst2 M(-14,12,-10) 0
'ref 'transport1_dst3 M(0,12,-24) 0
'ref 'dropship1 M(24,16,-20) 0
'ref 'dropship2 M(0,12,8) 0
'ref 'rsp1 M(28,12,0) 0
'ref 'rsp2 M(-28,12,0) 0
'ref 'rsp3 M(22,14,-34) 0
'ref 'rsp4 M(-22,14,-34) 0
'ref 'rsp5 M(16,12,-40) 0
'ref 'rsp6 M(-16,12,-40) 0
