# the cathedral square: ground, sun, Notre-Dame, houses, a tree, a kiosk
@count
'ground_notredame M(0,0,0) 200
'light 'light -40 60
'lm_notredame M(0,0,-45) '1 '1
'buildingnotredame M(-26,0,20) '1 '1
'buildingnotredame M(26,0,20,90) '1 '1
'treenotredame M(-6,0,26)
'prop_kiosknotredame M(6,0,26)
