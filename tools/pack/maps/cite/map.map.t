# the island: ground, sun, houses, a tree, a kiosk
@count
'ground_cite M(0,0,0) 200
'light 'light 40 60
'buildingcite M(-30,0,20) '1 '1
'buildingcite M(30,0,20,90) '1 '1
'treecite M(-10,0,24)
'prop_kioskcite M(10,0,24)
