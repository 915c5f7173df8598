@count
# refs: label, transform, height (heading)
'ref 'player M(0,0,0) 0
# unit spawners: label, transform, heading, type, controller, behaviour
'un 'beacon1 M(1.77,0,-1.77) 0 'beacon 'none '
'un 'beacon2 M(3.18,0,-3.18) 0 'beacon 'none '
'un 'beacon3 M(4.60,0,-4.60) 0 'beacon 'none '
'un 'beacon4 M(6.01,0,-6.01) 0 'beacon 'none '
'un 'beacon5 M(7.42,0,-7.42) 0 'beacon 'none '
'un 'beacon6 M(8.84,0,-8.84) 0 'beacon 'none '
'un 'beacon7 M(10.25,0,-10.25) 0 'beacon 'none '
'un 'walker1 M(12.5,0,-12.5) 0 'walker 'walker '
'un 'walker2 M(14,0,-14) 0 'walker 'walker '
# traffic paths (maps/pigalle/<label>.path)
'curve 'traffic1
'curve 'traffic2
'curve 'traffic3
'curve 'traffic4
'curve 'traffic5
